package com.torvato.novusapp;

/**
 * Which player each human side controls. Placing the players during loading asks
 * isUserControlled, and no player is controlled before a match. The other members are only
 * declared so that the match code builds; the match work writes them.
 */
public final class AppController {

	public int counter;

	public final boolean isUserControlled(int team, int player) {
		return false;
	}

	public final void refreshPlayer(int team, int player) {
	}

	public final void beginTurn(int side) {
	}

	public final void commit() {
	}

	public final void reset() {
	}
}
