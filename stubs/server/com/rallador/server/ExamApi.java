package com.rallador.server;

/** Exams: categories, questions, answers, history. */
final class ExamApi implements Api {
	@Override
	public void register(StubServer server) {
	}
}
