// Stand-in for the Umeng share SDK's TencentWbShareContent.
package com.umeng.socialize.media;

public class TencentWbShareContent extends BaseShareContent {
}
