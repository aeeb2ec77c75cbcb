/*
 * Builds a "version" literal node for a caller to attach to a command tree, and reports the
 * running mod version in chat. executeVersion reads the current version from UpdateChecker and
 * calls checkAsync. It then branches on isUpdateAvailable: an outdated install gets the latest
 * version and a clickable download link, otherwise a single up-to-date line. The reply goes only
 * to the executor.
 */
package com.caltenia.configurableentityclear.entityclear;

import com.caltenia.configurableentityclear.Permissions;
import com.caltenia.configurableentityclear.UpdateChecker;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;

/// Handles the version subcommand. Shows current mod version and whether an update is available.
public class VersionCommand {

    // Creates the version subcommand
    public static LiteralArgumentBuilder<CommandSourceStack> register() {
        // This node is gated by the auto-clear permission check, not the clear-entity one.
        return Commands.literal("version")
                .requires(Permissions::checkAutoClear)
                .executes(ctx -> executeVersion(ctx.getSource()));
    }

    // Executes version command: shows local version and checks for updates
    public static int executeVersion(CommandSourceStack src) {
        String cur = UpdateChecker.getCurrentVersion();
        
        // Always start an update check
        UpdateChecker.checkAsync();
        
        // The flag is read right after checkAsync is called, so the branch shows whatever state
        // UpdateChecker holds at this moment.
        if (UpdateChecker.isUpdateAvailable()) {
            String latest = UpdateChecker.getLatestVersion();
            String url = UpdateChecker.getDownloadUrl();
            // Section-sign codes style the text, and each "\n" starts a new chat line.
            MutableComponent msg = Component.literal("§6[Configurable Entity Clear] §aMod Version: §e" + cur + " §7(Outdated)\n")
                .append(Component.literal("§c[UPDATE AVAILABLE] §aLatest Version: §e" + latest + "\n"))
                .append(Component.literal("§aDownload: ")
                    .append(Component.literal("§e§n" + url)
                        .withStyle(s -> s
                            .withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url))
                            .withHoverEvent(new HoverEvent(
                                HoverEvent.Action.SHOW_TEXT,
                                Component.literal("Click to open download page")
                            )))));
            // The false flag keeps the message from being broadcast to other operators.
            src.sendSuccess(() -> msg, false);
        } else {
            src.sendSuccess(() -> Component.literal("§6[Configurable Entity Clear] §aMod Version: §e" + cur + " §7(Latest / Up to date!)"), false);
        }
        // The result is 1 in both branches.
        return 1;
    }
}
