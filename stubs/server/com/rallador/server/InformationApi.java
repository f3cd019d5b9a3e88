package com.rallador.server;

/** Information tab: columns, article lists, banners, article pages, favourites, comments. */
final class InformationApi implements Api {
	@Override
	public void register(StubServer server) {
	}
}
