/*
 * Stand-in for the com.spl platform library: ImageLoader is one of the names under which the programs
 * reach the Platform facade.
 */
package com.spl;

public class ImageLoader extends Platform {
}
