package com.rallador.server;

/** Video courses: categories, videos, play log, questions, expanded courses, the video files. */
final class VideoApi implements Api {
	@Override
	public void register(StubServer server) {
	}
}
