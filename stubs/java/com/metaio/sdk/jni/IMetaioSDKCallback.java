/*
 * Stand-in for the Metaio SDK's IMetaioSDKCallback (the AR engine is not served anywhere).
 */
package com.metaio.sdk.jni;

public class IMetaioSDKCallback {
}
