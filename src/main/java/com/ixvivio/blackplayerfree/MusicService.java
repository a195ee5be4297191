package com.ixvivio.blackplayerfree;

import app.scanner.MusicPlaybackService;

/**
 * The free edition's playback service: the class its manifest declares and that start intents
 * (remote_action) and ActivityLauncher.closeActivity address. All behaviour is in
 * MusicPlaybackService.
 */
public class MusicService extends MusicPlaybackService {
}
