// Stand-in for the plug SDK's command type: the screens only keep a plug sender
// (com.plug.api.PlugCommunicate) in a field of this type.
package com.plug.command;

public interface PlugCommand {
}
