/*
 * A user record whose ordering, equality and hash all rest on username alone. Two Users with the
 * same username but different pk therefore count as equal in sets and maps.
 */
package me.braderio.app.objects;

public class User implements Comparable<User> {
    private String full_name;
    private Boolean is_private;
    private Long pk;
    private String profile_pic_url;
    private String username;

    public String getFull_name() {
        return full_name;
    }

    public Boolean getIs_private() {
        return is_private;
    }

    public Long getPk() {
        return pk;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public String getUsername() {
        return username;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public void setIs_private(Boolean is_private) {
        this.is_private = is_private;
    }

    public void setPk(Long pk) {
        this.pk = pk;
    }

    public void setProfile_pic_url(String profile_pic_url) {
        this.profile_pic_url = profile_pic_url;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        return "User [username=" + username + ", full_name=" + full_name + ", pk=" + pk + ", is_private=" + is_private
                + ", profile_pic_url=" + profile_pic_url + "]";
    }

    @Override
    public int compareTo(User paramUser) {
        return getUsername().compareTo(paramUser.getUsername());
    }

    @Override
    public boolean equals(Object paramObject) {
        while ((paramObject != null) && (getClass() == paramObject.getClass())) {
            User localUser = (User) paramObject;
            if ((this.username == null) || (!this.username.equals(localUser.username))) {
                break;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (this.username != null) {
            return this.username.hashCode();
        }
        return 0;
    }

}
