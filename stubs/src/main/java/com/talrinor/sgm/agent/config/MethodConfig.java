/*
 * Stand-in for the SGM agent's per-method configuration (com.talrinor.sgm agent), which no registry
 * serves. The agent hands it in; only the members that the access-log filters read are here.
 */
package com.talrinor.sgm.agent.config;

public interface MethodConfig {

	String getSuccCode();

	String getFailCode();

	String getCodePath();

	String getExDataPath();
}
