/*
 * Decides at login whether a connection may join. When PTW.maintenancemode is "on", only UUIDs
 * listed in the maintenance configuration get through and everyone else is refused with
 * EVENT_JOIN.msg2. Otherwise, when PTW.status is "on", only whitelisted UUIDs pass and the rest
 * get EVENT_JOIN.msg1. Both lists use the lowercase dashed UUID keys written by the two commands.
 */
package de.oblevo.paintthemwhite.bungee;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.md_5.bungee.event.EventHandler;

public class EVENT_JOIN implements Listener
{
  public Configuration cfg = PaintThemWhiteMain.cfg;
  public Configuration whl = PaintThemWhiteMain.whl;
  public Configuration lg = PaintThemWhiteMain.lg;
  public Configuration wtm = PaintThemWhiteMain.wtm;
  public String lgg = PaintThemWhiteMain.lgg();
  
  @EventHandler
  public void onJoin(LoginEvent event)
  {
    // Maintenance mode is checked first and takes precedence. While it is on, the whitelist is not
    // consulted, so a player on the maintenance list joins even if not whitelisted.
    boolean wm = this.cfg.getString("PTW.maintenancemode").equals("on");
    if (wm)
    {
      // UUID.toString yields the lowercase dashed form, the same key format the commands store.
      String uuid = event.getConnection().getUniqueId().toString();
      if (this.wtm.contains(uuid)) {
        return;
      }
      // The reason is set before cancelling so the refused player sees the maintenance message.
      event.setCancelReason(new BaseComponent[] { new TextComponent(tl(this.lg.getString(String.valueOf(this.lgg) + ".EVENT_JOIN.msg2"))) });
      event.setCancelled(true);
    }
    else if (this.cfg.getString("PTW.status").equals("on"))
    {
      String uuid = event.getConnection().getUniqueId().toString();
      if (this.whl.contains(uuid)) {
        return;
      }
      // The connection is refused with the whitelist message when the whitelist is on and its UUID
      // is absent.
      event.setCancelReason(new BaseComponent[] { new TextComponent(tl(this.lg.getString(String.valueOf(this.lgg) + ".EVENT_JOIN.msg1"))) });
      event.setCancelled(true);
    }
  }
  
  public String tl(String text)
  {
    return ChatColor.translateAlternateColorCodes('&', text);
  }
  
  public void savewhl()
  {
    try
    {
      ConfigurationProvider.getProvider(YamlConfiguration.class).save(this.whl, new File(PaintThemWhiteMain.getPlugin().getDataFolder(), "Whitelist.yml"));
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}
