package de.oblevo.paintthemwhite.bungee;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.google.gson.JsonParser;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * The class that the proxy starts: loads the settings, the whitelist, the messages and the
 * maintenance list from the data folder, then registers the commands and the login check.
 */
public class PaintThemWhiteMain extends Plugin
{
  public static Configuration cfg;
  public static Configuration whl;
  public static Configuration lg;
  public static Configuration wtm;
  private static PaintThemWhiteMain plugin;
  
  public void onEnable()
  {
    plugin = this;
    cfg = load("Config.yml");
    whl = load("Whitelist.yml");
    lg = load("Messages.yml");
    wtm = load("Wartungsmodus.yml");
    // The commands and the listener copy the configurations above when they are constructed.
    getProxy().getPluginManager().registerCommand(this, new CMD_WHITELIST());
    getProxy().getPluginManager().registerCommand(this, new CMD_Wartungsmodus());
    getProxy().getPluginManager().registerListener(this, new EVENT_JOIN());
  }
  
  /**
   * Loads a file of the data folder, first copying its default out of the jar when it is absent.
   */
  public Configuration load(String name)
  {
    File file = new File(getDataFolder(), name);
    try
    {
      if (!file.exists())
      {
        // Files.copy creates no parent folders, so the data folder is made first, since it does
        // not exist on a first start.
        getDataFolder().mkdirs();
        Files.copy(getResourceAsStream(name), file.toPath());
      }
      return ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
    }
    catch (IOException e)
    {
      // Rethrown unchecked, so a file that cannot be read or copied ends onEnable before any
      // command or listener is registered.
      throw new UncheckedIOException(e);
    }
  }
  
  /**
   * The language section that every message key starts with.
   */
  public static String lgg()
  {
    return cfg.getString("PTW.language");
  }
  
  public static PaintThemWhiteMain getPlugin()
  {
    return plugin;
  }
  
  /**
   * Asks the profile service set as PTW.profileservice for the name's UUID and returns it quoted,
   * as the service writes it, or "error" when the name is unknown or the lookup fails.
   */
  public static String getUUIDFromName(String name)
  {
    try (Reader reader = new InputStreamReader(new URL(cfg.getString("PTW.profileservice") + "/users/profiles/minecraft/" + name).openStream(), StandardCharsets.UTF_8))
    {
      // A reply without "id" makes get return null and toString throw; the catch turns that into
      // "error", as it does a 404, which openStream throws on.
      return JsonParser.parseReader(reader).getAsJsonObject().get("id").toString();
    }
    catch (Exception e)
    {
      return "error";
    }
  }
}
