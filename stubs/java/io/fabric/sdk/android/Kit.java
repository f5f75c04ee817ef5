/*
 * Stand-in for Fabric's kit type (Fabric is not served by a registry).
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
