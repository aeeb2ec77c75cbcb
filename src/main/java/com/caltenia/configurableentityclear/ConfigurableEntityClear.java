/*
 * Bootstraps the mod. The constructor hooks a common-setup step that starts the update check, and
 * a static subscriber hands permission-node gathering to Permissions.
 */
package com.caltenia.configurableentityclear;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;

import org.slf4j.Logger;

@Mod(ConfigurableEntityClear.MODID)
@EventBusSubscriber(modid = ConfigurableEntityClear.MODID)
public final class ConfigurableEntityClear {

    public static final String MODID = "configurable_entity_clear";
    private static final Logger LOGGER = LogUtils.getLogger();


    public ConfigurableEntityClear(IEventBus modEventBus) {
        LOGGER.info("{} initialised (server-side).", MODID);
        modEventBus.addListener(this::setup);
    }

    private void setup(final FMLCommonSetupEvent event) {
        // checkAsync only spawns a daemon thread, so this queued work returns at once and the
        // network request never blocks setup.
        event.enqueueWork(UpdateChecker::checkAsync);
    }


    @SubscribeEvent
    public static void onPermissionGather(PermissionGatherEvent.Nodes event) {
        // Until this fills the registered-node map, Permissions.check falls back to the op level.
        Permissions.registerNodes(event);
    }

}
