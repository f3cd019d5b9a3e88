package com.rallador.server;

/** Tools: customers, BMI, nutrient analysis records. */
final class ToolApi implements Api {
	@Override
	public void register(StubServer server) {
	}
}
