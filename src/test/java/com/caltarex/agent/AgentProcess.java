package com.caltarex.agent;

import static org.junit.Assert.assertEquals;

import com.caltarex.test.Program;

import java.io.File;

/** The agent program, in a folder of its own. */
class AgentProcess extends Program {

	AgentProcess(File dir) throws Exception {
		super(dir, "com.caltarex.agent.Agent");
	}

	/** The agent's connection count, as its statistics show it. */
	int connections() throws Exception {
		return Integer.parseInt(ask("stats", "statistics agent:").split("[\\[,]")[2].trim());
	}

	/** Asks for statistics until the connection count is n. */
	void awaitConnections(int n) throws Exception {
		for (int i = 0; i < 100 && connections() != n; i++)
			Thread.sleep(100);
		assertEquals(n, connections());
	}
}
