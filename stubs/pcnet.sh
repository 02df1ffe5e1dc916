#!/usr/bin/env bash
# Gives the PC stand-in a network namespace of its own, "pc", joined to this machine by a veth
# pair: the phone (this machine) is 10.93.73.1 and the PC 10.93.73.2. Both bind UDP 9473, which
# one network stack can't hold twice. Run as root; a second run changes nothing.
set -e
ip netns list | grep -qw pc && exit 0
ip netns add pc
ip link add pc-phone type veth peer name pc-pc
ip link set pc-pc netns pc
ip addr add 10.93.73.1/24 dev pc-phone
ip link set pc-phone up
ip netns exec pc ip addr add 10.93.73.2/24 dev pc-pc
ip netns exec pc ip link set pc-pc up
ip netns exec pc ip link set lo up
