// Stand-in for the Appnext ad SDK (not served by any registry): the type the load callback names.
package com.appnext.core;

public enum AppnextAdCreativeType {
}
