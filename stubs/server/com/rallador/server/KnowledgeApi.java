package com.rallador.server;

/** Knowledge base: lists, pages, standards, search, contributions, praise. */
final class KnowledgeApi implements Api {
	@Override
	public void register(StubServer server) {
	}
}
