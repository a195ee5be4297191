/*
 * Base for components that must be initialized exactly once before use; each construction raises
 * the host AppSettings' created-component count.
 */
package app.measurement;

import util.checksum.XmlImageNode;

public abstract class BaseComponent
extends XmlImageNode {
    public boolean initialized;

    public BaseComponent(AppSettings appSettings) {
        super(appSettings);
        ((AppSettings)this.host).createdComponentCount++;
    }

    public final void checkInitialized() {
        if (!this.initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    /**
     * Runs onInitialize, and only on a false result notifies the host and records initialization.
     * A true result leaves the component uninitialized, so initialize can run again. Any call
     * after a recorded initialization throws.
     */
    public final void initialize() {
        if (!this.initialized) {
            if (!this.onInitialize()) {
                ((AppSettings)this.host).onComponentInitialized();
                this.initialized = true;
                return;
            }
            return;
        }
        throw new IllegalStateException("Can't initialize twice");
    }

    // Initialization is only recorded when this returns false
    public abstract boolean onInitialize();
}
