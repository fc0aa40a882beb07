/*
 * Exposes a RepoContext as a ContextView by pure delegation and holds no state of its own: the
 * journal comes from the context's component factory, and the context provider and properties come
 * from its getters.
 */
package com.miratra.norterex;

import norterex.ContextProvider;
import norterex.ContextView;
import norterex.Journal;
import norterex.PropertiesHolder;

class RepoContextView implements ContextView {
	final RepoContext repoContext;

	RepoContextView(final RepoContext repoContext) {
		this.repoContext = repoContext;
	}

	@Override
	public Journal getJournal() {
		return this.repoContext.factory.getJournal();
	}

	@Override
	public ContextProvider getContextProvider() {
		return this.repoContext.getContextProvider();
	}

	@Override
	public TextComponentSettings getModelView() {
		return this.repoContext.repoModel;
	}

	@Override
	public PropertiesHolder getPropertiesHolder() {
		return this.repoContext.getProperties();
	}

	/**
	 * Returns the same object as getModelView, since both read the context's repoModel field.
	 */
	@Override
	public TextComponentSettings getModelSource() {
		return this.repoContext.repoModel;
	}
}
