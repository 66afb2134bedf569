package com.batch.android.modules;

import java.util.ArrayList;
import java.util.List;

/**
 * Fans each lifecycle call out to the registered modules, in registration order.
 */
public class ModuleManager extends BaseModule {

	/// private var
	private List<BaseModule> modules;

	/**
	 * Returns the singleton
	 */
	public static ModuleManager getInstance() {
		return instance;
	}

	/// Private Vars and Statics
	private static ModuleManager instance = new ModuleManager();

	/**
	 * Construct a new ModuleManager
	 */
	public ModuleManager() {
		// The capacity of 2 is only an initial size; more modules can still be registered.
		modules = new ArrayList<BaseModule>(2);
	}

	/**
	 * Adds a module to the module Manager
	 * 
	 * @param module
	 *            Module to add
	 */
	public void registerModule(BaseModule module) {
		if (module == null) {
			throw new NullPointerException("module==null");
		}

		// Duplicates are not checked; a module registered twice receives every lifecycle call
		// twice.
		this.modules.add(module);
	}

	/// Inherited Methods
	@Override
	public void onStart() {
		for (BaseModule m : modules) {
			m.onStart();
		}
	}

	@Override
	public void onFinishing() {
		for (BaseModule m : modules) {
			m.onFinishing();
		}
	}

	@Override
	public void onStop() {
		for (BaseModule m : modules) {
			m.onStop();
		}
	}

	@Override
	public void onDestroy() {
		for (BaseModule m : modules) {
			m.onDestroy();
		}
	}

	@Override
	public void onUpdate() {
		for (BaseModule m : modules) {
			m.onUpdate();
		}
	}

}
