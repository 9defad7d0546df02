// Stand-in for the Umeng share SDK's share entity: passed to SnsPostListener.onComplete, never read.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
