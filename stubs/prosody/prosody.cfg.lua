-- Prosody configuration for the console's local runs and tests (loopback only).
-- Legacy jabber:iq:auth with plain passwords (the console runs with Im.Login.Digest=false),
-- no TLS on 5222 (direct TLS on 5223), VirtualHost for the server base "localhost.localdomain",
-- MUC on "conference.localhost.localdomain".
-- Runtime files live under PROSODY_VAR (default /tmp/websupport-prosody), never in the tree.
local var = ENV_PROSODY_VAR or "/tmp/websupport-prosody"

data_path = var .. "/data"
pidfile = var .. "/prosody.pid"
certificates = var .. "/certs"
log = { info = var .. "/prosody.log"; error = var .. "/prosody.err" }
run_as_root = true
plugin_paths = { ENV_PROSODY_PLUGINS or "plugins" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
-- the SSL port (im_port_ssl) for companies with SSL on; key made by start.sh
c2s_direct_tls_ports = { 5223 }
c2s_direct_tls_ssl = { key = var .. "/certs/localhost.localdomain.key", certificate = var .. "/certs/localhost.localdomain.crt" }
component_interfaces = { "127.0.0.1" }

-- carbons: the back end's chat monitor (server.Monitor) follows a visitor's chat through them
modules_enabled = { "roster", "legacyauth", "disco", "offline", "posix", "carbons" }
modules_disabled = { "s2s" }

authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

VirtualHost "localhost.localdomain"

Component "conference.localhost.localdomain" "muc"
	modules_enabled = { "muc_gc10_create" }
	muc_room_locking = false
