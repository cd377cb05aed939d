package com.zenratro.fragment.requirement;

/**
 * Told when the device lacks a feature a capture fragment requires; the source is the fragment.
 */
public abstract class HardwareRequirementAdapter {

	public void onHardwareRequirementsFailed(Object source) {
	}
}
