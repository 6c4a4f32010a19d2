package com.zallavia.local.util.security
