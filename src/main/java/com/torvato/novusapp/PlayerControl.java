package com.torvato.novusapp;

/**
 * Which player each human side steers: its carrier while it has the ball, otherwise its player
 * nearest the ball, looked for again on every change of possession and every 20 frames.
 */
public final class PlayerControl {

    // frames since the players were last chosen
    public int counter;
    // per side, the player a human would steer, -1 for none
    int[] controlled = {-1, -1};

    /**
     * Only a human side's chosen player, and only while the match is not playing a set piece
     * itself; all the others run on their targets.
     */
    public final boolean isUserControlled(int team, int player) {
        return controlled[team] == player && isHuman(team) && !MatchCanvas.match.isInteractive();
    }

    /**
     * A side's new carrier is handed to it; a steered player whose target was pulled back inside
     * a touchline stops stepping toward it.
     */
    public final void refreshPlayer(int team, int player) {
        if (MatchCanvas.animations.states[team][player][10] > 0) {
            controlled[team] = player;
        } else if (controlled[team] == player) {
            MatchCanvas.animations.states[team][player][5] = 0;
        }
    }

    /**
     * Chooses again for both sides; a human who takes the ball with the forward key held starts
     * a boost at once.
     */
    public final void beginTurn(int side) {
        for (int t = 0; t < 2; ++t) {
            if (MatchCanvas.animations.activeSide == t) {
                controlled[t] = MatchCanvas.animations.activeIndex;
            } else {
                // Only the side matching activeSide takes activeIndex. Any other side gets its
                // player nearest the ball, so when activeSide is neither 0 nor 1, both sides do.
                controlled[t] = MatchCanvas.animations.findNearestOnSide(t, MatchCanvas.ball.getFixedX(), MatchCanvas.ball.getFixedY(), 2000);
            }
        }
        // counter restarts here, so the periodic choice counts from this turn.
        counter = 0;
        // Side 0 reads key6 and side 1 reads key4. A CPU side never queues the event.
        if (isHuman(side) && (side == 0 ? MatchCanvas.key6Held : MatchCanvas.key4Held)) {
            MatchCanvas.match.queueEvent();
        }
    }

    // No player is steered: at a match start, and in the drills, which steer their own runner
    public final void reset() {
        controlled[0] = -1;
        controlled[1] = -1;
        counter = 0;
    }

    private boolean isHuman(int team) {
        // Side 0 is the left side and side 1 the right.
        return team == 0 ? !MatchCanvas.match.leftCpu : !MatchCanvas.match.rightCpu;
    }
}
