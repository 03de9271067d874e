package com.selvato.customer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubs.Backend;
import stubs.Maps;

/**
 * Robolectric, leaving org.apache.http to httpcore (android-all's copies are stale) and the
 * stand-in servers outside the sandbox, so that one of each, started here, serves the whole run.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		try {
			// Before any app class reads IHttp: its URLs come from the properties these set.
			Backend.get();
			Maps.get();
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").doNotAcquirePackage("stubs.").build();
	}
}
