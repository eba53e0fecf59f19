#!/bin/bash
# Installs (if missing) and starts a MariaDB server on 127.0.0.1:3306 with a data directory of its
# own, then makes sure of the database and user of src/main/resources/application.properties.
set -e
cd "$(dirname "$0")/.."
DATA=${MARIADB_DATA:-$PWD/.mariadb}
SOCK=$DATA/mysqld.sock

if ! mariadb-admin --protocol=tcp -h 127.0.0.1 -P 3306 ping >/dev/null 2>&1; then
    if [ ! -x /usr/sbin/mariadbd ]; then
        apt-get update -q && apt-get install -y -q mariadb-server mariadb-client
    fi
    if [ ! -d "$DATA/mysql" ]; then
        mkdir -p "$DATA"
        mariadb-install-db --no-defaults --user=root --datadir="$DATA" >/dev/null
    fi
    /usr/sbin/mariadbd --no-defaults --user=root --datadir="$DATA" --socket="$SOCK" --bind-address=127.0.0.1 \
        --port=3306 --pid-file="$DATA/mysqld.pid" --log-error="$DATA/error.log" >/dev/null 2>&1 &
    for i in $(seq 60); do
        mariadb-admin --socket="$SOCK" ping >/dev/null 2>&1 && break
        sleep 1
    done
fi

[ -S "$SOCK" ] || SOCK=/run/mysqld/mysqld.sock
mariadb --socket="$SOCK" -u root <<SQL
CREATE DATABASE IF NOT EXISTS textservice CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'textservice'@'localhost' IDENTIFIED BY 'textservice';
CREATE USER IF NOT EXISTS 'textservice'@'127.0.0.1' IDENTIFIED BY 'textservice';
GRANT ALL ON textservice.* TO 'textservice'@'localhost';
GRANT ALL ON textservice.* TO 'textservice'@'127.0.0.1';
SQL
echo "MariaDB is up on 127.0.0.1:3306"
