// Stand-in for the permission helper library's request options: the permissions to ask for.
package com.checkpermission.acp;

public class PermissionOptions {
	private final String[] permissions;

	private PermissionOptions(String[] permissions) {
		this.permissions = permissions;
	}

	public String[] getPermissions() {
		return permissions;
	}

	public static class Builder {
		private String[] permissions = new String[0];

		public Builder setPermissions(String... permissions) {
			this.permissions = permissions;
			return this;
		}

		public PermissionOptions build() {
			return new PermissionOptions(permissions);
		}
	}
}
