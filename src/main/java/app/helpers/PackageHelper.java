/*
 * Holds a Context and uses it to query the package manager and to assemble the app's component
 * graph. The constructor chooses between the given context and its application context.
 * createComponent wires providers, factories and binders into a ComponentContainer, sharing a
 * single data source provider among several consumers. isCallerInstantApp works out which app is
 * making the current binder call before checking its instant-app status.
 */
package app.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import com.google.android.gms.common.internal.v_2;

import state.DataCollectionState;
import state.PlaylistIndex;

import registry.ComponentRegistry;

import container.ComponentContainer;
import container.ConstantHolder;

import factories.SingletonFactory;

import settings.AppSettings;

import contexts.ContextProvider;

import app.ui2.ImageBinder;

import platform.VersionHelper;

import di.Providers;

import inject.LazyProvider;

import util.checksum.ArtLoader;

/**
 * Wrapper for package manager
 */
public final class PackageHelper {
	/**
	 * Stays null after the no-argument constructor until assigned directly; createComponent checks
	 * for that, the other methods rely on it being set.
	 */
	public Context context;

	public PackageHelper(Context context, int mode) {
		// Only mode 2 passes the context and its application context through v_2.g and keeps the
		// application context; every other mode stores the given context as is.
		if (mode != 2) {
			this.context = context;
			return;
		}
		v_2.g(context);
		Context applicationContext = context.getApplicationContext();
		v_2.g(applicationContext);
		this.context = applicationContext;
	}

	/**
	 * Builds a fresh container on each call; the ImageBinder, DataCollectionState,
	 * ComponentRegistry and PlaylistIndex created here are shared only within that one container.
	 */
	public ComponentContainer createComponent() {
		Context context = this.context;
		if (context == null) {
			throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
		}

		ComponentContainer componentContainer = new ComponentContainer();
		componentContainer.constants = Providers.provide(ConstantHolder.instance);

		ContextProvider contextProvider1 = new ContextProvider(context, 28);
		componentContainer.contextProvider = contextProvider1;
		ContextProvider contextProvider2 = new ContextProvider(contextProvider1, 27);
		// The backend is an ArtLoader over the first context provider and a second provider that
		// wraps it.
		LazyProvider provide = Providers.provide(new ArtLoader(contextProvider1, contextProvider2, 22));
		componentContainer.backend = provide;

		SingletonFactory singletonFactory0 = new SingletonFactory(componentContainer.contextProvider, 1);
		componentContainer.singletons = singletonFactory0;
		LazyProvider contextProviderLazyProvider = Providers.provide(new SingletonFactory(componentContainer.contextProvider, 0));
		SingletonFactory singletonFactory1 = componentContainer.singletons;
		LazyProvider listenableWorkerImplLazyProvider = Providers.provide(new ArtLoader(singletonFactory1, contextProviderLazyProvider, 26));
		// This single data source provider is reused below for the image binder, data collection
		// state, playlist index and three registry slots.
		componentContainer.dataSource = listenableWorkerImplLazyProvider;

		AppSettings appSettings = new AppSettings(19);
		ContextProvider contextProvider3 = componentContainer.contextProvider;
		ImageBinder imageBinder1 = new ImageBinder(contextProvider3, listenableWorkerImplLazyProvider, appSettings, 11);

		LazyProvider listenableWorkerImplLazyProvider1 = componentContainer.constants;
		LazyProvider sqLiteBackendLazyProvider = componentContainer.backend;
		DataCollectionState dataCollectionState1 = new DataCollectionState(componentContainer.constants,
				componentContainer.backend,
				imageBinder1,
				listenableWorkerImplLazyProvider,
				listenableWorkerImplLazyProvider
		);


		ComponentRegistry componentRegistry = new ComponentRegistry();
		componentRegistry.contextProvider = contextProvider3;
		componentRegistry.backend = sqLiteBackendLazyProvider;
		componentRegistry.dataSource = listenableWorkerImplLazyProvider;
		componentRegistry.imageBinder = imageBinder1;
		componentRegistry.constants = listenableWorkerImplLazyProvider1;
		componentRegistry.dataSourceAlt = listenableWorkerImplLazyProvider;
		componentRegistry.dataSourceFallback = listenableWorkerImplLazyProvider;

		PlaylistIndex playlistIndex3 = new PlaylistIndex(listenableWorkerImplLazyProvider1,
				listenableWorkerImplLazyProvider,
				imageBinder1,
				listenableWorkerImplLazyProvider
		);
		// The final binder combines data collection state, registry and playlist index, and is
		// stored behind a provider as the container's binder.
		ImageBinder imageBinder2 = new ImageBinder(dataCollectionState1, componentRegistry, playlistIndex3, 7);
		componentContainer.binder = Providers.provide(imageBinder2);

		return componentContainer;
	}

	/**
	 * Return ApplicationInfo for package
	 * 
	 * @param flags Info retrieval flags
	 * @param packageName Name of package
	 * @return ApplicationInfo for package
	 * @throws PackageManager.NameNotFoundException
	 */
	public ApplicationInfo getApplicationInfo2(int flags, String packageName) throws PackageManager.NameNotFoundException {
	    // Takes flags before the package name, the reverse of PackageManager's own argument order.
	    return context.getPackageManager().getApplicationInfo(packageName, flags);
	}

	/**
	 * Return PackageInfo for package
	 * 
	 * @param flags Info retrieval flags
	 * @param packageName Name of package
	 * @return PackageInfo for package
	 * @throws PackageManager.NameNotFoundException
	 */
	public PackageInfo getPackageInfo2(int flags, String packageName) throws PackageManager.NameNotFoundException {
	    return context.getPackageManager().getPackageInfo(packageName, flags);
	}

	/**
	 * Check if the caller is running as an instant app. <br>
	 * 
	 * @return True if the caller is an instant app, otherwise false.
	 */
	public boolean isCallerInstantApp() {
		boolean isInstantApp = false;
		Context context = this.context;
		// Binder.getCallingUid returns this process's own uid outside a binder call or for self
		// calls, so then the app's own status is checked.
		if (Binder.getCallingUid() == android.os.Process.myUid()) {
			isInstantApp = M3uFormatter.isInstantApp2(context);
		} else if (VersionHelper.supportsInstantApps()) {
			// Another caller's uid is mapped to its package name; an unknown uid gives null and
			// the result stays false.
			String nameForUid = context.getPackageManager().getNameForUid(Binder.getCallingUid());
			if (nameForUid != null) {
				isInstantApp = context.getPackageManager().isInstantApp(nameForUid);
			}
		}
		return isInstantApp;
	}

	/**
	 * Leaves context null, so createComponent throws IllegalStateException until the field is set.
	 */
	public PackageHelper() {}
}
