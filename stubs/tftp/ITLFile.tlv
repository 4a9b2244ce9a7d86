Trust list stand-in: identity trust list (ITL) of the call manager.
