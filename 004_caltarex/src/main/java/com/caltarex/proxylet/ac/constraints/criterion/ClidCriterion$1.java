package com.caltarex.proxylet.ac.constraints.criterion;
