package com.rallador.server;

/** Course enrolment, orders and payment. */
final class PayApi implements Api {
	@Override
	public void register(StubServer server) {
	}
}
