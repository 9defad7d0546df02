// Stand-in for the Umeng share SDK's SSO handler type, as taken by SocializeConfig.setSsoHandler.
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {
}
