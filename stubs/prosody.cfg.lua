-- Prosody settings for the push job: the XMPP server on loopback that NotificationService connects to.
run_as_root = true
daemonize = true
pidfile = "/tmp/dragonmarket-prosody/prosody.pid"
data_path = "/tmp/dragonmarket-prosody"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "register"; "posix" }
modules_disabled = { "s2s"; "tls" }
allow_registration = true
min_seconds_between_registrations = 0
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
log = { info = "/tmp/dragonmarket-prosody/prosody.log" }
VirtualHost "www.shop.example"
