package com.rallador.server;

/** Personal centre: profile and its edits, settings, feedback, collections, messages, points, achievements. */
final class PersonalApi implements Api {
	@Override
	public void register(StubServer server) {
	}
}
