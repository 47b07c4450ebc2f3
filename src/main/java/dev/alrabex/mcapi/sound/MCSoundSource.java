/*
 * Categories a sound can be played under, such as music, weather or voice.
 */
package dev.alrabex.mcapi.sound;

public enum MCSoundSource {
	MASTER,
	MUSIC,
	RECORDS,
	WEATHER,
	BLOCKS,
	HOSTILE,
	NEUTRAL,
	PLAYERS,
	AMBIENT,
	VOICE
}
