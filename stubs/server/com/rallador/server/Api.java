package com.rallador.server;

/** One area's endpoints. Each area adds its class to ALL. */
interface Api {
	Api[] ALL = {new CoreApi(), new LoginApi(), new InformationApi(), new PersonalApi(), new KnowledgeApi(),
			new ToolApi(), new PayApi(), new ExamApi(), new VideoApi()};

	void register(StubServer server);
}
