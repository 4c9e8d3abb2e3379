/*
 * Stand-in for the Metaio SDK's MetaioSDKConstants (the AR engine is not served anywhere); the app
 * uses none of its constants.
 */
package com.metaio.sdk.jni;

public interface MetaioSDKConstants {
}
