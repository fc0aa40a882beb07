package com.miratra.dvcs.transport.ssh;

// SHELL p32 (being written)
class ConnectTimeoutProperty {
}
