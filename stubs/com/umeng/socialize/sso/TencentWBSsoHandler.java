// Stand-in for the Umeng share SDK's TencentWBSsoHandler (no sign-in happens).
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
}
