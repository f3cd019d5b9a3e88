package com.rallador.server;

/** Login and account: password and SMS login, third-party login, registration, password recovery. */
final class LoginApi implements Api {
	@Override
	public void register(StubServer server) {
	}
}
