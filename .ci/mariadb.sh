#!/usr/bin/env bash
# Installs MariaDB where it is missing, starts it where it is not running,
# and creates the database and the user of the tests and the example.
set -e
if [ ! -x /usr/sbin/mariadbd ]; then
   apt-get update
   DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb -e "CREATE DATABASE IF NOT EXISTS backend;
   CREATE USER IF NOT EXISTS 'backend'@'localhost' IDENTIFIED BY 'backend';
   GRANT ALL ON backend.* TO 'backend'@'localhost';"
