package com.garlerio.effect;

import android.app.Application;

import com.garlerio.effect.models.Playable;

import java.util.ArrayList;

/**
 * Holds the queue that the player plays, so that a deleted download leaves it too.
 */
public class App extends Application {

    private final ArrayList<Playable> queue = new ArrayList<>();

    public ArrayList<Playable> getQueue() {
        return queue;
    }
}
