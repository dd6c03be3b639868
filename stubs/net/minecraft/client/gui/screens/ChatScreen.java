// Stand-in for Minecraft's ChatScreen: the chat being open.
package net.minecraft.client.gui.screens;

public class ChatScreen extends Screen {}
