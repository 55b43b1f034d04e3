#!/usr/bin/env bash
# Starts the local Redis Cluster that nedis and its tests use: six redis-server nodes on
# 127.0.0.1:7000-7005, cluster mode on, no persistence, three masters with a replica each.
# COMMAND is renamed away on every node: lettuce 4.5 cannot read Redis 7's COMMAND reply,
# and carries on when COMMAND answers with an error.
set -e
ports="7000 7001 7002 7003 7004 7005"
dir="${TMPDIR:-/tmp}/nedis-cluster"

ready() {
  for p in $ports; do
    redis-cli -p "$p" cluster info 2>/dev/null | grep -q '^cluster_state:ok' || return 1
    nodes=$(redis-cli -p "$p" cluster nodes)
    [ "$(grep -c . <<<"$nodes")" = 6 ] && [ "$(grep -c slave <<<"$nodes")" = 3 ] || return 1
    ! redis-cli -p "$p" info replication | grep -q 'master_link_status:down' || return 1
  done
}

ready && exit 0

for p in $ports; do
  redis-cli -p "$p" shutdown nosave >/dev/null 2>&1 || true
done
rm -rf "$dir"
for p in $ports; do
  mkdir -p "$dir/$p"
  redis-server --port "$p" --bind 127.0.0.1 --dir "$dir/$p" --daemonize yes --logfile "$dir/$p/redis.log" \
    --cluster-enabled yes --cluster-config-file nodes.conf --save '' --appendonly no --rename-command COMMAND ''
done
for p in $ports; do
  until redis-cli -p "$p" ping >/dev/null 2>&1; do sleep 0.2; done
done
redis-cli --cluster create $(printf '127.0.0.1:%s ' $ports) --cluster-replicas 1 --cluster-yes >/dev/null

for i in $(seq 1 150); do
  ready && exit 0
  sleep 0.4
done
echo "redis cluster on 127.0.0.1:7000-7005 did not come up, see $dir/*/redis.log" >&2
exit 1
