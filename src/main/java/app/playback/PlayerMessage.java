package app.playback;

/**
 * Base of the messages that the player controller emits on its event flow (stop, resume, playing,
 * speed, end of playback).
 */
public abstract class PlayerMessage {}
