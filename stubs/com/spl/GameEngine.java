/*
 * Stand-in for the com.spl platform library: GameEngine is one of the names under which the programs
 * reach the Platform facade.
 */
package com.spl;

public class GameEngine extends Platform {
}
