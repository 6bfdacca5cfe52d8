/*
 * Plays looping music and sound tracks through MMAPI players. load creates and realizes one player
 * per resource up front, closing any earlier set. play picks a slot from bit 0 of the track's
 * flag, stops whatever that slot was playing and starts the chosen player at the slot's volume.
 * Disabling stops every slot, and play reports success without playing while disabled or before
 * load.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
	
	private static final String[] MIME_TYPES = { "audio/midi", "audio/x-wav" };

	private static final int MIDI = 0;
	private static final int WAV = 1;

	private boolean enabled = true;

	private int soundLimit;

	private int[] slotVolumes;

	private boolean loaded;
	
	private Player[] players;

	private byte[] trackFlags;

	private Player[] activePlayers;

	// track playing in each slot, -1 if none
	private int[] activeTrackIds;

	public SoundPlayer(int limit) {
		// soundLimit is set to 1 here whatever limit is passed, and it sizes every per-slot array.
		soundLimit = 1;
		slotVolumes = new int[soundLimit];
		activePlayers = new Player[soundLimit];
		activeTrackIds = new int[soundLimit];
		for (int slot = 0; slot < soundLimit; ++slot) {
			slotVolumes[slot] = 100;
			activeTrackIds[slot] = -1;
		}
	}

	/**
	 * On any failure the partly built player is closed and null is returned, so a missing or
	 * unreadable resource leaves a null entry rather than an exception.
	 */
	private Player createPlayer(Player guard, String resourcePath, int typeIndex) {
		Player newPlayer = guard;
		try {
			InputStream inputStream = getClass().getResourceAsStream(resourcePath);
			newPlayer = Manager.createPlayer(inputStream, MIME_TYPES[typeIndex]);
			newPlayer.realize();
			return newPlayer;
		} catch (Throwable err) {
			if (newPlayer != null) {
				newPlayer.close();
			}
			return null;
		}
	}

	private void stopPlayer(int slotId) {
		// Only a prefetched or started player needs stop; the slot is then emptied, but the player
		// stays open in players for reuse.
		if (activePlayers[slotId] != null) {
			try {
				int state = activePlayers[slotId].getState();
				if (state == Player.PREFETCHED || state == Player.STARTED) {
					activePlayers[slotId].stop();
				}
			} catch (Throwable err) {
				// ignore
			}
			activePlayers[slotId] = null;
			activeTrackIds[slotId] = -1;
		}
	}

	public final void stopAll() {
		for (int i = 0; i < soundLimit; ++i) {
			stopPlayer(i);
		}
	}

	public final void setEnabled(boolean flag) {
		enabled = flag;
		if (!flag) {
			stopAll();
		}
	}

	public final boolean play(int trackId, int guard) {
		if (enabled && loaded) {
			// Bit 0 of the track flag selects the slot: 0 for MIDI, 1 for WAV.
			int slotId = (trackFlags[trackId] & 0x01) == 0 ? MIDI : WAV;
			// A muted slot counts as success without playing anything.
			if (slotVolumes[slotId] == 0) {
				return true;
			}
			if (activeTrackIds[slotId] != trackId) {
				stopPlayer(slotId);
				activePlayers[slotId] = players[trackId];
			} else {
				// Replaying the same track restarts its existing player instead of swapping it.
				try {
					activePlayers[slotId].stop();
					activePlayers[slotId].setMediaTime(-1);
				} catch (Throwable err) {
					// ignore
				}
			}
			// A track whose player failed to load reports false.
			if (activePlayers[slotId] == null) {
				return false;
			}
			// -1 makes the player loop until it is stopped.
			activePlayers[slotId].setLoopCount(-1);
			try {
				activePlayers[slotId].prefetch();
				VolumeControl volCtrl = (VolumeControl) activePlayers[slotId].getControl("VolumeControl");
				if (volCtrl != null) {
					volCtrl.setLevel(slotVolumes[slotId]);
				}
				activePlayers[slotId].start();
			} catch (Throwable err) {
				activeTrackIds[slotId] = -1;
				return false;
			}
			activeTrackIds[slotId] = trackId;
		}
		return true;
	}

	/**
	 * typeHints index MIME_TYPES, 0 for MIDI and 1 for WAV; the result is true even if some
	 * players failed to load.
	 */
	public final boolean load(String[] resources, byte[] typeHints, byte[] flags) {
		if (loaded) {
			// Any slot still playing one of the old tracks is stopped before its player is closed.
			for (int i = 0; i < players.length; ++i) {
				int slotId = (trackFlags[i] & 0x01) == 0 ? MIDI : WAV;
				if (activeTrackIds[slotId] == i) {
					activeTrackIds[slotId] = -1;
					stopPlayer(slotId);
				}
				if (players[i] != null) {
					players[i].close();
				}
				players[i] = null;
			}
			trackFlags = null;
			loaded = false;
		}
		trackFlags = flags;
		players = new Player[resources.length];
		for (int i = 0; i < resources.length; i++) {
			players[i] = createPlayer(players[i], resources[i], typeHints[i]);
		}
		loaded = true;
		return true;
	}

}
