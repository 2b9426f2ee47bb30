/*
 * Stand-in for the com.spl platform library: AppProperties is one of the names under which the programs
 * reach the Platform facade.
 */
package com.spl;

public class AppProperties extends Platform {
}
