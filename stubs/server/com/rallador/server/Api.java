package com.rallador.server;

/** One area's endpoints. Each area adds its class to ALL. */
interface Api {
	Api[] ALL = {new CoreApi()};

	void register(StubServer server);
}
