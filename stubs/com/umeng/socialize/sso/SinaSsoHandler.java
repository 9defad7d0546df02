// Stand-in for the Umeng share SDK's SinaSsoHandler (no sign-in happens).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
