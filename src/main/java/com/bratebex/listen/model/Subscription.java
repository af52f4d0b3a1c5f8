/*
 * Models one subscription as Gson maps it, whose first entity metadata entry points to the
 * subscribed show or episode. Equality and hashing use only the metadata list, whose entries
 * compare by entity id, so a Subscription built from an id alone matches a server copy of the same
 * entity. compareTo orders by updatedAt, newest first.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

public class Subscription implements Comparable<Subscription> {

	public String type;
	public int id;
	public String value;
	@SerializedName("region_code")
	public String regionCode;
	public String source;
	@SerializedName("entity_metadata")
	public ArrayList<EntityMetadata> entityMetadata = new ArrayList<EntityMetadata>();
	@SerializedName("updated_at")
	public String updatedAt;
	@SerializedName("created_at")
	public String createdAt;
	
	
	/**
	 * Stamps updatedAt with the current UTC time in the pattern compareTo parses, so a locally
	 * created subscription sorts among server ones.
	 */
	public Subscription(int entityId) {
		entityMetadata.add(new EntityMetadata(entityId));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            updatedAt = sdf.format(new Date());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	
	@Override
	public boolean equals(Object obj) {
	    if (this == obj) return true;
	    if (obj == null || getClass() != obj.getClass()) return false;
	    Subscription that = (Subscription) obj;
	    // List equality is element by element in order, so server id, type and dates are ignored;
	    // SubscriptionsManager's contains and indexOf rely on this.
	    return Objects.equals(this.entityMetadata, that.entityMetadata);
	}

	
	public AudibleItem getAudible() {
		if (entityMetadata != null && entityMetadata.size() > 0) {
			return entityMetadata.get(0).data;
		}
        return null;
    }
	
	
	/**
	 * -1 marks a subscription without metadata.
	 */
	public int getEntityId() {
		if (entityMetadata != null && entityMetadata.size() > 0) {
			return entityMetadata.get(0).entityId;
		}
        return -1;
    }


	public int getId() {
		return id;
	}

	
	@Override
	public int hashCode() {
	    return Objects.hash(entityMetadata);
	}

	
	public boolean isAudible() {
		if (entityMetadata != null && entityMetadata.size() > 0) {
			String entityType = entityMetadata.get(0).entityType;
			// Only the first entry's type decides.
			if (entityType.equals("podcast_episode") ||
					entityType.equals("boxset_episode") ||
					entityType.equals("listenagain")) {
				return true;
			}
		}
        return false;
    }
	
	
	@Override
	public String toString() {
		return "Subscription{" +
				"type='" + type + '\'' +
				", id=" + id +
				", value=" + value +
				", regionCode='" + regionCode + '\'' +
				", source='" + source + '\'' +
				", entityMetadata=" + entityMetadata +
				", createdAt='" + createdAt + '\'' +
				'}';
	}

	
	@Override
	public int compareTo(Subscription o) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
			// Parsing o before this reverses the natural order, giving the newest updatedAt first;
			// a value that fails to parse makes the pair compare equal.
			return sdf.parse(o.updatedAt).compareTo(sdf.parse(updatedAt));
		}
        catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	
	/**
	 * Inner class, so each instance belongs to an enclosing Subscription; equals and hashCode use
	 * entityId alone.
	 */
	public class EntityMetadata {
				
		@SerializedName("entity_id")
		public int entityId;
		@SerializedName("entity_type")
		public String entityType;
		public String updatedAt;
		
		public AudibleItem data;
		
		public EntityMetadata(int entityId) {
			this.entityId = entityId;
		}

		
		@Override
		public boolean equals(Object obj) {
		    if (this == obj) return true;
		    if (obj == null || getClass() != obj.getClass()) return false;
		    EntityMetadata that = (EntityMetadata) obj;
		    return this.entityId == that.entityId;
		}

		
		@Override
		public int hashCode() {
		    return Objects.hash(entityId);
		}

		
		@Override
		public String toString() {
			return "EntityMetadata{" +
					"entityId=" + entityId +
					", entityType='" + entityType + '\'' +
					", updatedAt='" + updatedAt + '\'' +
					'}';
		}
	}
}
