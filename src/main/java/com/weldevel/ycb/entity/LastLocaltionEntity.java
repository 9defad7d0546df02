package com.weldevel.ycb.entity;

/**
 * The last location record of a car, kept Java-serialised under its CarNo.
 */
public class LastLocaltionEntity extends GatewayPackage_locationEntity {
}
