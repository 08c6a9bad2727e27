/*
 * Bootstraps the plugin on enable: it first copies default config, language, event and voucher
 * files into the data folder, then builds the shared services, loads their data through
 * reloadPlugin, and wires up the /vvoucher command, the listeners and the update check. The
 * services live in fields and are handed out through getters, so commands, listeners and the API
 * share one set per enable. reloadPlugin needs the message, event and voucher services built
 * first, since it calls reload on each of them.
 */
package hu.evviro.vvoucher;

import hu.evviro.vvoucher.api.VVoucherApi;
import hu.evviro.vvoucher.api.VVoucherApiImpl;
import hu.evviro.vvoucher.command.VVoucherCommand;
import hu.evviro.vvoucher.config.MessageService;
import hu.evviro.vvoucher.listener.VersionNotifyListener;
import hu.evviro.vvoucher.listener.VoucherListener;
import hu.evviro.vvoucher.text.PlaceholderService;
import hu.evviro.vvoucher.update.VersionChecker;
import hu.evviro.vvoucher.util.ColorUtil;
import hu.evviro.vvoucher.voucher.EventExecutionService;
import hu.evviro.vvoucher.voucher.EventManager;
import hu.evviro.vvoucher.voucher.VoucherManager;

import java.io.File;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin bootstrap class.
 * Owns lifecycle, shared services, resource bootstrap, and command/listener registration.
 */
public final class VVoucherPlugin extends JavaPlugin {

    /**
     * These stay null until onEnable assigns them, and the getters below return them as they
     * stand, so a getter called before enable yields null.
     */
    private MessageService messageService;
    private VoucherManager voucherManager;
    private EventManager eventManager;
    private EventExecutionService eventExecutionService;
    private PlaceholderService placeholderService;
    private VVoucherApi api;
    private VersionChecker versionChecker;

    @Override
    public void onEnable() {
        // Ensure config/lang/voucher directories and default files exist first.
        saveDefaultConfig();
        // A failed mkdirs is only logged as a warning, and startup carries on to the resource
        // copies.
        ensureLangFolder();
        saveResourceIfMissing("lang/en.yml");
        saveResourceIfMissing("lang/hu.yml");
        ensureEventsFolder();
        saveEventExample();
        ensureVouchersFolder();
        saveVoucherExample();

        // Create service instances used by commands, listeners, and API.
        messageService = new MessageService(this);
        // Every service exists before reloadPlugin is called, because reloadPlugin dereferences
        // messageService, eventManager and voucherManager and would throw a NullPointerException
        // if it ran before they were built.
        voucherManager = new VoucherManager(this);
        eventManager = new EventManager(this);
        eventExecutionService = new EventExecutionService(this);
        placeholderService = new PlaceholderService(this);
        // The API object is built during enable, and VVoucherProvider.get() only returns it once
        // the plugin reports itself enabled.
        api = new VVoucherApiImpl(this);
        versionChecker = new VersionChecker(this);

        // Load data.
        reloadPlugin();

        // Register command with tab completion.
        PluginCommand command = getCommand("vvoucher");
        if (command != null) {
            VVoucherCommand vvoucherCommand = new VVoucherCommand(this);
            command.setExecutor(vvoucherCommand);
            command.setTabCompleter(vvoucherCommand);
        } else {
            // Should never happen with valid plugin.yml, but handled defensively.
            getLogger().severe("Command registration failed: /vvoucher was not found in plugin.yml");
        }

        // Register player event listeners.
        getServer().getPluginManager().registerEvents(new VoucherListener(this), this);
        getServer().getPluginManager().registerEvents(new VersionNotifyListener(this), this);
        versionChecker.checkForUpdates();

        // The counts are read after reloadPlugin, so they reflect the vouchers just loaded from
        // disk.
        getLogger().info("VVoucher enabled with " + voucherManager.getVoucherCount() + " voucher(s), enabled "
            + voucherManager.getEnabledVoucherCount() + " voucher(s).");
    }

    /**
     * Reloads all runtime state from files.
     */
    public void reloadPlugin() {
        // Reload config, messages, events and the voucher registry.
        reloadConfig();
        // reloadConfig runs first so that any service reading getConfig() during its reload sees
        // the file as it is now on disk. The event registry is reloaded before the voucher
        // registry.
        messageService.reload();
        eventManager.reload();
        voucherManager.reload();
    }

    public MessageService getMessageService() {
        return messageService;
    }

    public VoucherManager getVoucherManager() {
        return voucherManager;
    }

    public PlaceholderService getPlaceholderService() {
        return placeholderService;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public EventExecutionService getEventExecutionService() {
        return eventExecutionService;
    }

    public VVoucherApi getApi() {
        return api;
    }

    public VersionChecker getVersionChecker() {
        return versionChecker;
    }

    /**
     * Lets callers that hold the plugin colorize text without referring to ColorUtil.
     */
    public String colorize(String input) {
        return ColorUtil.colorize(input);
    }

    private void ensureVouchersFolder() {
        File folder = new File(getDataFolder(), "vouchers");
        if (!folder.exists() && !folder.mkdirs()) {
            getLogger().warning("Could not create vouchers directory: " + folder.getAbsolutePath());
        }
    }

    private void ensureEventsFolder() {
        File folder = new File(getDataFolder(), "events");
        if (!folder.exists() && !folder.mkdirs()) {
            getLogger().warning("Could not create events directory: " + folder.getAbsolutePath());
        }
    }

    private void ensureLangFolder() {
        File folder = new File(getDataFolder(), "lang");
        if (!folder.exists() && !folder.mkdirs()) {
            getLogger().warning("Could not create lang directory: " + folder.getAbsolutePath());
        }
    }

    private void saveVoucherExample() {
        File example = new File(getDataFolder(), "vouchers/example.yml");
        // The existence check leaves a file the server owner has edited in place, so saveResource
        // is only asked to write it when it is absent.
        if (!example.exists()) {
            saveResource("vouchers/example.yml", false);
        }
    }

    private void saveEventExample() {
        File example = new File(getDataFolder(), "events/example.yml");
        if (!example.exists()) {
            saveResource("events/example.yml", false);
        }
    }

    /**
     * This is the general form of the example savers. It copies a bundled resource to the same
     * relative path under the data folder only when nothing is there yet; for example, lang/hu.yml
     * is written on first start and left untouched afterwards.
     */
    private void saveResourceIfMissing(String resourcePath) {
        File file = new File(getDataFolder(), resourcePath);
        if (!file.exists()) {
            saveResource(resourcePath, false);
        }
    }
}
