-- Loaded on the MUC component: lets a groupchat 1.0 join (an available presence to
-- room@host/nick without the MUC <x/>, as the console sends it) create a missing room or enter
-- one, which prosody 0.12's mod_muc does only for joins carrying <x xmlns="http://jabber.org/protocol/muc"/>.
local jid_bare = require "util.jid".bare;
local get_room_from_jid = module:depends("muc").get_room_from_jid;

module:hook("presence/full", function(event)
	local stanza = event.stanza;
	local room = get_room_from_jid(jid_bare(stanza.attr.to));
	-- also a join of a room that someone else created (an invitation the console follows)
	if stanza.attr.type == nil and not stanza:get_child("x", "http://jabber.org/protocol/muc")
		and (not room or not room:get_occupant_jid(stanza.attr.from)) then
		stanza:tag("x", { xmlns = "http://jabber.org/protocol/muc" }):up();
	end
end, 1); -- before mod_muc's own handler (priority -2)
