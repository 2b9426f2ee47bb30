/*
 * Stand-in for the com.spl platform library: ResourceManager is one of the names under which the programs
 * reach the Platform facade.
 */
package com.spl;

public class ResourceManager extends Platform {
}
