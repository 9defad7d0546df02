// Stand-in for the Umeng share SDK's common type of share media (image and per-platform contents).
package com.umeng.socialize.media;

public abstract class UMediaObject {
}
